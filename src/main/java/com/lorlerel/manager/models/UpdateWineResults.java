/*
 * Empty class with no fields or methods; it carries no data.
 */
package com.lorlerel.manager.models;

public class UpdateWineResults {

}
