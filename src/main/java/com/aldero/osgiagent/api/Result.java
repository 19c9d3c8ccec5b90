package com.aldero.osgiagent.api;

/**
 * Outcome of a facade call: the value when ok, else a non-zero error code and its message.
 */
public final class Result<T> {
	private final T value;
	private final int errorCode;
	private final String errorMsg;
	
	private Result(T value, int errorCode, String errorMsg) {
		this.value = value;
		this.errorCode = errorCode;
		this.errorMsg = errorMsg;
	}
	
	public static <T> Result<T> ok(T value) {
		return new Result<>(value, 0, null);
	}
	
	public static <T> Result<T> error(int code, String msg) {
		return new Result<>(null, code, msg);
	}
	
	public boolean isOk() {
		return errorCode == 0;
	}
	
	public T getValue() {
		return value;
	}
	
	public int getErrorCode() {
		return errorCode;
	}
	
	public String getErrorMsg() {
		return errorMsg;
	}
	
	@Override
	public String toString() {
		return isOk() ? "OK: " + value : "Error " + errorCode + ": " + errorMsg;
	}
}
