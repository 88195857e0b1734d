/*
 * Empty class with no members, declared beside the scan controller.
 */
package com.pelsavio.socialprivacyscanner.facebook;

class FacebookScanController$1
{

}
