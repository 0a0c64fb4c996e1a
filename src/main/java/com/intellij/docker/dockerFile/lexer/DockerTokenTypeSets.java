package com.intellij.docker.dockerFile.lexer;

import com.intellij.psi.tree.TokenSet;

import static com.intellij.docker.dockerFile.lexer.DockerTokenTypes.*;

public interface DockerTokenTypeSets {
  /**
   * The instruction keywords, in the order the Dockerfile reference lists them.
   */
  TokenSet COMMANDS = TokenSet.create(FROM, RUN, CMD, LABEL, MAINTAINER, EXPOSE, ENV, ADD, COPY, ENTRYPOINT, VOLUME, USER, WORKDIR, ARG,
                                      ONBUILD, STOPSIGNAL, HEALTHCHECK, SHELL);
  TokenSet COMMENTS = TokenSet.create(COMMENT);
}
