/*
 * Holds one fixed CA certificate in PEM form and hands it out as a string.
 */
package com.pelsavio.proxy.nginx;

public class NginxFileManager {

	public static String getCACert() {
		// Builds the PEM text by joining base64 lines, each ending in a newline, between the BEGIN
		// and END CERTIFICATE markers; nothing follows the END marker. A new string is built on
		// every call, and no state is kept.
		return "-----BEGIN CERTIFICATE-----\n" + "MIICgDCCAemgAwIBAgIJANwTS0ku3lB+MA0GCSqGSIb3DQEBBQUAMFkxCzAJBgNV\n" + "BAYTAlRXMQ8wDQYDVQQIDAZUYWlwZWkxDzANBgNVBAcMBlRhaXBlaTEOMAwGA1UE\n"
				+ "CgwFVHJlbmQxGDAWBgNVBAMMD3d3dy5nb29nb2xlLmNvbTAeFw0xNDA1MDYwODMw\n" + "MDVaFw0xNTA1MDYwODMwMDVaMFkxCzAJBgNVBAYTAlRXMQ8wDQYDVQQIDAZUYWlw\n"
				+ "ZWkxDzANBgNVBAcMBlRhaXBlaTEOMAwGA1UECgwFVHJlbmQxGDAWBgNVBAMMD3d3\n" + "dy5nb29nb2xlLmNvbTCBnzANBgkqhkiG9w0BAQEFAAOBjQAwgYkCgYEAzXEqQLZa\n"
				+ "6QFsu9gf1nm3mwsHygUuY1zdrP6vdWUnEW07mlQMCYetDO+yqLDkJJZBvWtNThgc\n" + "CZi4J5hfU1FQ2gyqYYufUVlX45zcGnzQIAUyRFJnF68KqmbJBh6XjNKC2K3/wmfi\n"
				+ "PrjrInJcRhFb5XdRQl1AwNchlBZsW0ukK3sCAwEAAaNQME4wHQYDVR0OBBYEFK9R\n" + "a3jBd0ZkTPiUQmOM7LksPzedMB8GA1UdIwQYMBaAFK9Ra3jBd0ZkTPiUQmOM7Lks\n"
				+ "PzedMAwGA1UdEwQFMAMBAf8wDQYJKoZIhvcNAQEFBQADgYEAGg7qvgS3abK+aahO\n" + "SesA0znwRQWH1FqfL1Mjkwk4cfPmMjP12fiEaNBUPeEjyLrC2msUDs/j3QBEPC6a\n"
				+ "Igi33Nvh8hcWA9rjETNfJstnYzKkiCx7+cgd7f9zUwWGYrcQaTbpUBTXRpSutF1n\n" + "OwvR0tyOe8hafjAZp9Z7Tny6aw0=\n" + "-----END CERTIFICATE-----";
	}
}
