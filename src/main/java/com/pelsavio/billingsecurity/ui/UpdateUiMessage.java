/*
 * Declares UpdateUiMessage, an empty class with no fields or methods.
 */
package com.pelsavio.billingsecurity.ui;

public class UpdateUiMessage {
}
