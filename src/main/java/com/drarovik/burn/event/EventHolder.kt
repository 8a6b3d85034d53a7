/*
 * Declares an empty class with no members, state or behavior.
 */
package com.drarovik.burn.event

class EventHolder
