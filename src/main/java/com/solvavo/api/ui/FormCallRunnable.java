/*
 * Holds a form and an argument array so a later run calls the form's addFormAsync with them.
 */
package com.solvavo.api.ui;

final class FormCallRunnable implements Runnable {
	
	private ContainerWidget2 form;
	private Object[] args;
	
	FormCallRunnable(ContainerWidget2 form, Object[] args) {
		this.form = form;
		this.args = args;
	}
	
	@Override
	public final void run() {
		form.addFormAsync(args);
	}
}
