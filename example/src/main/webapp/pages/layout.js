/**
 * layout.xrf page logic
 */
var layout = function() {
	// extends tortaDor.form.Page Object
	tortaDor.form.Page.call(this);

	this.onGroupClick = function(e) {
	};
};
