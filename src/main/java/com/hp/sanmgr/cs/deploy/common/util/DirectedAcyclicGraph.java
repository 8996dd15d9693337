package com.hp.sanmgr.cs.deploy.common.util;

import java.util.ArrayList;
import java.util.List;

/**
 * DirectedAcyclicGraph - This class implements a topological sorting algorithm
 * <p>
 * The sorting just creates a list of pointers to the actual objects and 
 * sorts the pointers in the order of connected graph dependencies.  The 
 * algorithm does not alter the obects themselves.
 *
 */
public class DirectedAcyclicGraph {
    /**
     * Nodes keep insertion order, which breaks ties between nodes that have no incoming edges.
     */
    private ArrayList nodes = new ArrayList();
    private ArrayList edges = new ArrayList();
    
    public boolean isEmpty() {
        return nodes.isEmpty();
    }
    
    
    public boolean inGraph(Object anObject) {
        return nodes.contains(anObject);
    }

    public void addEdge(Object predecessor, Object successor) {
        // addNode returns the node already stored for an equal object. Edges hold that instance,
        // which the identity check in isMinimal relies on.
        Object fromNode = addNode( predecessor );
        Object toNode = addNode( successor );
        Edge edge =  new Edge(fromNode, toNode);
        // Duplicate edges are kept, and removeNode removes all of them.
        edges.add( edge );
    }

    
    /**
     * getTopologicalSort - Calculates the topological sort of the connected graph
     * <p>
     * This code finds nodes with no incoming edges and adds them to the result.
     * It then removes the minimal node including all edges pointing to and from
     * the minimal node, so the graph is empty afterwards.
     * 
     * @return
     * @throws IllegalStateException
     */
    public List getTopologicalSort() {
    	    // Create a list of objects to hold the sort result
    	    ArrayList sortedNodes = new ArrayList();
    	    
        	// The sort consumes the graph: afterwards it is empty, and a second call returns an
        	// empty list.
        	while (!isEmpty()) {
            	Object min = getMinimalNode(); 
            	// If nodes remain but every one has an incoming edge, they form a cycle.
            	if (min == null) {
                	throw new IllegalStateException( "DirectedAcyclicGraph.getTopologicalSort:  Error cyclic structures not supported!");
            		}
        	    sortedNodes.add(min); 
        	    removeNode(min);
    		}
        	return sortedNodes;
    	}
    
    // Returns the first node with no incoming edges, or null
    private Object getMinimalNode() {
        // Scans in insertion order, so the same input order always gives the same result.
        for (int n = 0; n < nodes.size(); n++) {
            Object node = nodes.get(n);
            if (isMinimal(node))
                return node;
        }

        return null;
    }


    private boolean isMinimal(Object node) {
        for (int ctr = 0; ctr < edges.size(); ctr++) {
            Edge edge = (Edge)edges.get(ctr);
            // Compared by identity, relying on edges holding the stored node instances.
            if (edge.to == node)
                return false;
        }
        
        return true;
    }


    private Object getNode(Object object) {
        for (int ctr = 0; ctr < nodes.size(); ctr++) {
            Object node = nodes.get(ctr);
            // Equal objects share one node.
            if (node.equals(object))
                return node;
        }

        return null;
    }

    
    private Object addNode( Object object ) {
        Object node = getNode( object );
        if (node == null) {
            node = object;
            nodes.add( node );
        }
        return node;
    }

    
    private void removeEdge( Edge edge ) {
        edges.remove(edge);
    }
    
    
    private void removeNode( Object node ) {
        // Remove all edges
        for (int ctr = edges.size() - 1; ctr >= 0; ctr--) {
            Edge edge = (Edge)edges.get(ctr);
            if (edge.from.equals(node) ||
                edge.to.equals(node)) {
                removeEdge(edge);
            }
        }
        nodes.remove(node);
    }
        
    
    /**
     * Edge - A helper class for the graph.
     */
    private class Edge {
        /**
         * Holds the stored node instances, not the objects the caller passed in.
         */
        Object from;
        Object to;
        
        Edge(Object from, Object to) {
            this.from = from;
            this.to   = to;
        }
    }
}
