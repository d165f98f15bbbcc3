/*
 * Stand-in: the SOAP service that 006_iam's WEBSERVICE interfaces call in the README example and the tests.
 * Axis 1.4's server side publishes it with its WSDL; the reply is computed from the request.
 */
package com.ralvalor.tiger.stubs;

/**
 * A SOAP service: greets a name with a title.
 */
public class GreetingService {

    public String greet(String name, String title) {
        return title + " " + name + ", hello!";
    }
}
