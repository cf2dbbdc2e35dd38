/*
 * Abstract Wrap subtype with no members of its own; subclasses supply every Wrap member.
 */
package com.seltafen.repository.components

abstract class ConfigWrap : Wrap{



}
