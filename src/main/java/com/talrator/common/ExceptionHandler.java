package com.talrator.common;

/**
 * The SDK's error reporter under its common name: the reporting is billing.ExceptionHandler's.
 */
public class ExceptionHandler extends com.talrator.billing.ExceptionHandler {
}
