/*
 * Empty class; the ProtocolJson$ response types are separate top-level classes.
 */
package com.pelsavio.tmmssuite.service.mup;

public class ProtocolJson {
}
