// Loaded by grunt through "--tasks" after the Gruntfile; the task prints the Gruntfile's tasks as one JSON line:
// {"aliasTasks": [{name, info, filePath, multi, dependencies}], "coreTasks": [{name, info, filePath, multi, targets}]}
var path = require('path');

module.exports = function (grunt) {
  grunt.registerTask('_intellij_grunt_tasks_fetcher', 'Lists the tasks of the Gruntfile.', function () {
    // grunt keeps no task list of an alias, so the Gruntfile is run again with registerTask wrapped to record them
    var dependencies = {}, filePaths = {};
    Object.keys(grunt.task._tasks).forEach(function (name) {
      var meta = grunt.task._tasks[name].meta;
      filePaths[name] = meta && meta.filepath ? path.resolve(meta.filepath) : null;
    });
    var record = function (register) {
      return function (name, info, fn) {
        var tasks = Array.isArray(info) ? info : Array.isArray(fn) ? fn : null;
        if (tasks) {
          dependencies[name] = tasks;
        }
        return register.apply(this, arguments);
      };
    };
    var taskRegister = grunt.task.registerTask, gruntRegister = grunt.registerTask;
    grunt.task.registerTask = record(taskRegister);
    grunt.registerTask = record(gruntRegister);
    try {
      require(path.resolve(grunt.option('gruntfile')))(grunt);
    }
    finally {
      grunt.task.registerTask = taskRegister;
      grunt.registerTask = gruntRegister;
    }

    var aliasTasks = [], coreTasks = [];
    Object.keys(grunt.task._tasks).forEach(function (name) {
      if (name === '_intellij_grunt_tasks_fetcher') {
        return;
      }
      var task = grunt.task._tasks[name];
      var filePath = filePaths[name];
      if (dependencies[name]) {
        aliasTasks.push({name: name, info: task.info, filePath: filePath, multi: !!task.multi, dependencies: dependencies[name]});
      }
      else {
        var config = task.multi ? grunt.config.getRaw(name) : null;
        var targets = config && typeof config === 'object' ? Object.keys(config).filter(function (target) {
          return target !== 'options' && target.charAt(0) !== '_';
        }) : [];
        coreTasks.push({name: name, info: task.info, filePath: filePath, multi: !!task.multi, targets: targets});
      }
    });
    console.log(JSON.stringify({aliasTasks: aliasTasks, coreTasks: coreTasks}));
  });
};
