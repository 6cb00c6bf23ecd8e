/*
 * Declares an empty class with no fields or methods.
 */
package com.dorrofen.sdk.mycard;

public class MyCardStub {
}
