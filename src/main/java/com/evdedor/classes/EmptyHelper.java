/*
 * Declares a final class with no members, holding no state or behaviour.
 */
package com.evdedor.classes;

public final class EmptyHelper {
}
