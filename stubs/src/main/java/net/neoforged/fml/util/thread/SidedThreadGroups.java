// Stand-in for FML's SidedThreadGroups: the thread group of the server's threads.
package net.neoforged.fml.util.thread;

public final class SidedThreadGroups {
	public static final ThreadGroup SERVER = new ThreadGroup("SERVER");
}
