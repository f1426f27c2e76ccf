/*
 * Empty abstract base type with no fields or methods of its own.
 */
package com.jalrotro.kommander.model;

public abstract class BaseModel {
}
