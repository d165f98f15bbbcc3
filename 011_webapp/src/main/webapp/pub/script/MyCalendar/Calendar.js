/* The date extension field's picker: the read-only field becomes the browser's own date input. */
function openCalendar(input) {
  input.readOnly = false;
  input.type = 'date';
  input.focus();
}
