/*
 * Defines an empty constructor and a checkPolicy method that does nothing.
 */
package com.pelsavio.vpn.controllers;

public class PolicyUpdateController
{

    public PolicyUpdateController()
    {
    }

    public void checkPolicy()
    {
    }

}
