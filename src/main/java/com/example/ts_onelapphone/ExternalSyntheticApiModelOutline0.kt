/*
 * Declares an empty internal class with no members, state or behavior.
 */
package com.example.ts_onelapphone

internal class ExternalSyntheticApiModelOutline0
