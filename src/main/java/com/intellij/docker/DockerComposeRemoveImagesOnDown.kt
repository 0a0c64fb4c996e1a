package com.intellij.docker

/**
 * Which images `docker compose down --rmi` removes: none (the option is left out), only those without a
 * custom tag, or all.
 */
enum class DockerComposeRemoveImagesOnDown {
  NONE, LOCAL, ALL
}
