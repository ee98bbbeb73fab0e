/**
 * main.xrf page logic
 */
var main = function() {
	// extends tortaDor.form.Page Object
	tortaDor.form.Page.call(this);

	this.onSave = function(e) {
		return confirm("Save?");
	};

	this.onCanvasClick = function(e) {
	};

	this.onTick = function(e) {
	};
};
