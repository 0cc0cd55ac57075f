/*
 * Declares a public class that has no fields, constructors or methods of its own.
 */
package com.lorlerel.manager.views;

public class WRIconFilterButton {
}
