/*
 * The web note's editor, run in the note's page (WEditorFragment loads it after each page load and then
 * calls mx_editor.init()). The page's body is what the user edits; the toolbar runs mx_editor.execCommand,
 * and the app hears back through its HtmlEditor object: updateButtonStatus (the commands active where the
 * caret is, by name, and the caret's place in the text) and showIME (the keyboard, while the body has focus).
 */
var mx_editor = {
    states: ['bold', 'italic', 'underline', 'strikeThrough', 'insertUnorderedList', 'insertOrderedList',
        'justifyLeft', 'justifyCenter', 'justifyRight', 'justifyFull'],

    init: function () {
        var body = document.body;
        body.setAttribute('contenteditable', 'true');
        body.addEventListener('focus', function () { window.HtmlEditor.showIME(true); });
        body.addEventListener('blur', function () { window.HtmlEditor.showIME(false); });
        document.addEventListener('selectionchange', mx_editor.updateStatus);
        body.focus();
    },

    execCommand: function (command, value) {
        if (command === 'h1' || command === 'h2') {
            /* a heading's button turns the line into that heading, or back into a paragraph */
            var block = document.queryCommandValue('formatBlock').toLowerCase();
            document.execCommand('formatBlock', false, block === command ? 'p' : command);
        } else {
            document.execCommand(command, false, value === undefined ? null : value);
        }
        mx_editor.updateStatus();
    },

    updateStatus: function () {
        var active = mx_editor.states.filter(function (command) { return document.queryCommandState(command); });
        var block = document.queryCommandValue('formatBlock').toLowerCase();
        if (block === 'h1' || block === 'h2') {
            active.push(block);
        }
        var caret = 0;
        var selection = window.getSelection();
        if (selection.rangeCount > 0) {
            var before = document.createRange();
            before.selectNodeContents(document.body);
            before.setEnd(selection.focusNode, selection.focusOffset);
            caret = before.toString().length;
        }
        window.HtmlEditor.updateButtonStatus(active.join(','), caret);
    }
};
