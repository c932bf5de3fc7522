/*
 * Declares an empty class with no fields or methods.
 */
package com.selritra.service.action;

public class GetHomeList
{
}
