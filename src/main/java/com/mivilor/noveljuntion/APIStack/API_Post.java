/*
 * Declares an empty public class with no fields or methods.
 */
package com.mivilor.noveljuntion.APIStack;

public class API_Post {

}
