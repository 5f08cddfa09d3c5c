package br.com.zaldarel.taxi.taximachine.obj;

import java.io.Serializable;

/**
 * The envelope of every server reply: success, and the validation errors when it failed.
 */
public class DefaultObj implements Serializable {
	private boolean success;
	private ValidationError[] validationErrors;

	public boolean isSuccess() {
		return success;
	}

	public ValidationError[] getValidationErrors() {
		return validationErrors;
	}

	public static class ValidationError implements Serializable {
		private String message;

		public String getMessage() {
			return message;
		}
	}
}
