/*
 * tortaDor example client framework: the namespace.
 * A stand-in for the real client runtime, which is not part of this repository.
 */
var tortaDor = window.tortaDor || {};

tortaDor.version = "example";

tortaDor.log = function(message) {
	if (window.console) {
		window.console.log("[tortaDor] " + message);
	}
};
