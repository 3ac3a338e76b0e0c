/*
 * Declares a class with no fields or methods.
 */
package co.kr.eldalor.util;

public class EmptyHolder {
}
