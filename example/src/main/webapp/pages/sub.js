/**
 * sub.xrf page logic
 */
var sub = function() {
	// extends tortaDor.form.Page Object
	tortaDor.form.Page.call(this);

	this.onLoad = function() {
		this.subLoaded = true;
	};
};
