/*
 * tortaDor example client framework: the XHTML platform controls. Merged into tortador.js only
 * for a licensed UI platform.
 */
tortaDor.controls = tortaDor.controls || {};

tortaDor.controls.xhtml = {
	create : function(type, id) {
		return { type : type, id : id };
	}
};
