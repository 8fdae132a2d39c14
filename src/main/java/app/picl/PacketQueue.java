/*
 * Deque of raw byte-array packets, used by PiclPacketProtocol as its outgoing packet queue.
 */
package app.picl;

import java.util.ArrayDeque;

public final class PacketQueue extends ArrayDeque<byte[]>
{
}
