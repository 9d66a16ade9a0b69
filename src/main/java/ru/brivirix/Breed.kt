/*
 * Holds one catalog entry: name, asset photo path, description and colour text.
 */
package ru.brivirix

data class Breed(
    val name: String,
    val photo: String,
    val about: String,
    val color: String
)
