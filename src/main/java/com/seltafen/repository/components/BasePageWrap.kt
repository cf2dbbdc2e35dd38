/*
 * Abstract Wrap subtype that declares no members of its own.
 */
package com.seltafen.repository.components

abstract class BasePageWrap : Wrap
