/*
 * Empty event type; it carries no data, only its class.
 */
package com.belbeto.event;

public class UnbindEvent {

}
