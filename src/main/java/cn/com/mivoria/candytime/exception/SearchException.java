/*
 * Checked exception for search failures; each of the four constructors only passes its message
 * and/or cause to Exception.
 */
package cn.com.mivoria.candytime.exception;

public class SearchException extends Exception {
	private static final long serialVersionUID = 7097523330982033312L;

	public SearchException() {
		super();
	}

	public SearchException(String detailMessage, Throwable throwable) {
		super(detailMessage, throwable);
	}

	public SearchException(String detailMessage) {
		super(detailMessage);
	}

	public SearchException(Throwable throwable) {
		super(throwable);
	}

}
