/*
 * Keeps a directed graph as an ArrayMap from each node to its outgoing edge list, and orders it by
 * depth-first search so every node comes after the nodes its edges point to. Nodes must be added
 * before edges. Edge lists are created lazily and recycled through a small pool on clear.
 * topologicalSort reuses one result list, so a caller must copy it before sorting again.
 */
package unnamed;

import android.support.v4.util.Pools.Pool;
import android.support.v4.util.Pools.SimplePool;
import android.util.ArrayMap;

import java.util.ArrayList;
import java.util.HashSet;

public final class DependencyGraph<T> {
    private final Pool<ArrayList<T>> pool = new SimplePool<>(10);
    private final ArrayMap<T, ArrayList<T>> graph = new ArrayMap<>();
    private final ArrayList<T> sorted = new ArrayList<>();
    private final HashSet<T> visited = new HashSet<>();
    /**
     * visited holds only the nodes on the current recursion path, so meeting one of them again
     * means a cycle. A node joins sorted only after all its children, e.g. edge A->B gives [B, A].
     */
    private void visit(T node, ArrayList<T> sorted, HashSet<T> visited) {
        if (sorted.contains(node)) {
            return;
        }
        if (visited.contains(node)) {
            throw new RuntimeException("This graph contains cyclic dependencies");
        }
        visited.add(node);
        final ArrayList<T> outgoingEdges = graph.get(node);
        if (outgoingEdges != null) {
            for (int i = 0, size = outgoingEdges.size(); i < size; i++) {
                final T child = outgoingEdges.get(i);
                visit(child, sorted, visited);
            }
        }
        visited.remove(node);
        sorted.add(node);
    }
    private ArrayList<T> obtainList() {
        ArrayList<T> list = pool.acquire();
        if (list == null) {
            list = new ArrayList<>();
        }
        return list;
    }
    /**
     * The list is cleared before pooling so that a later obtainList hands out an empty list.
     */
    private void releaseList(ArrayList<T> list) {
        list.clear();
        pool.release(list);
    }

    public void addEdge(T node, T edge) {
        // Throws unless both endpoints were added with addNode. A duplicate edge is stored again,
        // and visit tolerates it because nodes already in sorted are skipped.
        if (!graph.containsKey(node) || !graph.containsKey(edge)) {
            throw new IllegalArgumentException("All nodes must be present in the graph before"
                    + " being added as an edge");
        }
        ArrayList<T> nodeEdges = graph.get(node);
        if (nodeEdges == null) {
            nodeEdges = obtainList();
            graph.put(node, nodeEdges);
        }
        nodeEdges.add(edge);
    }
    public void addNode(T node) {
        if (!graph.containsKey(node)) {
            graph.put(node, null);
        }
    }
    public void clear() {
        for (int i = 0, size = graph.size(); i < size; i++) {
            ArrayList<T> edges = graph.valueAt(i);
            if(edges!=null)
                releaseList(edges);
        }
        graph.clear();
    }

    public boolean containsNode(T node) {
        return graph.containsKey(node);
    }
    public ArrayList<T> topologicalSort() {
        sorted.clear();
        visited.clear();
        for (int i = 0, size = graph.size(); i < size; i++) {
            visit(graph.keyAt(i), sorted, visited);
        }
        return sorted;
    }
    /**
     * Scans every edge list, so the cost grows with the total number of edges.
     */
    public boolean hasIncoming(T node) {
        for (int i = 0, size = graph.size(); i < size; i++) {
            ArrayList<T> edges = graph.valueAt(i);
            if (edges != null && edges.contains(node)) {
                return true;
            }
        }
        return false;
    }
}
