/* Stand-in for the handle that com.c.a.a_2.a(Application) returns (an outside library, see a_2). */
package com.c.a;

public class b_2 {
}
