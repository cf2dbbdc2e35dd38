/*
 * Abstract Wrap subtype that adds no members of its own.
 */
package com.seltafen.repository.components

abstract class BaseMiscWrap : Wrap
