package obrevia.plugin

import android.content.ServiceConnection
import android.util.Log
import android.util.Pair
import com.samsung.gamelab.IGameLabPluginService
import java.util.concurrent.locks.Condition
import java.util.concurrent.locks.Lock
import java.util.concurrent.locks.ReentrantLock
import kotlin.concurrent.withLock

/**
 * Keyed by package name. A second addConnection for the same package replaces the earlier pair.
 */
object PluginConnectionMapManager {
    private val connections: MutableMap<String, Pair<ServiceConnection, IGameLabPluginService>> = HashMap()
    /**
     * Callers must hold this lock to await [condition]. Both add and remove signal every waiter
     * after changing the map.
     */
    val lock: Lock = ReentrantLock()

    // Signalled whenever a connection is added or removed
    val condition: Condition = lock.newCondition()

    // Add or update a connection safely
    fun addConnection(
        pkgName: String,
        serviceConnection: ServiceConnection,
        pluginService: IGameLabPluginService
    ) {
        println("ObreViaService: $pkgName , $serviceConnection , $pluginService")
        lock.withLock {
            connections[pkgName] = Pair(serviceConnection, pluginService)
            condition.signalAll()
        }
    }

    // Remove a connection safely
    fun removeConnection(packageName: String?) {
        lock.withLock {
            // A null or unknown package leaves the map unchanged but still wakes the waiters.
            connections.remove(packageName)
            condition.signalAll()
        }
    }

    // Clear all connections
    fun clearConnections() {
        lock.withLock { connections.clear() }
    }

    // All registered service connections
    val serviceConnections: Set<ServiceConnection>
        get() {
            // Values are copied to a list before mapping. The set drops duplicates, so one
            // connection registered for two packages appears once.
            return lock.withLock { connections.values.toList() }.map { it.first }.toSet()
        }

    val pluginServices: Set<IGameLabPluginService>
        get() {
            val list = lock.withLock { connections.values.toList() } // Convert values to a list (safe iteration)
            list.forEach{ pair ->
                Log.d("ObreVia-PluginConnectionMapManager", "ObreViaService: getPluginServices "+pair.first+" , "+pair.second)
            }

            return list.map { it.second }.toSet()
        }

    // Check if a connection exists for a specific package
    fun hasConnection(packageName: String?): Boolean {
        return lock.withLock { connections.containsKey(packageName) }
    }

    // Plugin service registered for a specific package, if any
    fun getPluginService(packageName: String?): IGameLabPluginService? {
        // Returns null when the package has no entry.
        return lock.withLock { connections[packageName]?.second }
    }

    // Service connection registered for a specific package, if any
    fun getServiceConnection(packageName: String?): ServiceConnection? {
        return lock.withLock { connections[packageName]?.first }
    }
}
