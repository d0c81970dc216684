// Stand-in for the Pmpd SDK's watch alert types (the maker's SDK, served nowhere).
package com.obteto.core.component.model.api;

public enum MessageType {
    Message, Call, MissCall
}
