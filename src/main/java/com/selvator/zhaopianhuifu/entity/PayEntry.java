/*
 * Mutable result record with a success flag, a message and an error message; each setter returns
 * this, so a result can be built in one chain, and toString prints all three values.
 */
package com.selvator.zhaopianhuifu.entity;

/**
 * 支付结果
 */

public class PayEntry {

    /**
     * success defaults to false and both strings to null until they are set.
     */
    private boolean success;
    private String message, errorMessage;

    public String getErrorMessage() {
        return errorMessage;
    }

    public String getMessage() {
        return message;
    }

    public boolean isSuccess() {
        return success;
    }

    public PayEntry setErrorMessage(String errorMessage) {
        this.errorMessage = errorMessage;
        return this;
    }

    public PayEntry setMessage(String message) {
        this.message = message;
        return this;
    }

    public PayEntry setSuccess(boolean success) {
        this.success = success;
        return this;
    }

    @Override
    public String toString() {
        return "PayEntry{" +
                "success=" + success +
                ", message='" + message + '\'' +
                ", errorMessage='" + errorMessage + '\'' +
                '}';
    }
}
