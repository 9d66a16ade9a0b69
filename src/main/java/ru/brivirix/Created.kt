/*
 * Immutable value pairing a numeric id with an owner token string.
 */
package ru.brivirix

data class Created(val id: Long, val ownerToken: String)
