/*
 * Collects an exceptional block graph for each method body Soot passes to this transformer,
 * appending it to a list that the caller owns and reads after the run.
 */
package cn.edu.calsavik.cse.sqlab.ssacfgextractor

import java.util.LinkedList

import soot.Body
import soot.BodyTransformer
import soot.toolkits.graph.BlockGraph
import soot.toolkits.graph.ExceptionalBlockGraph

class CfgGrabTransformer(val result: LinkedList<BlockGraph>) : BodyTransformer() {
    override fun internalTransform(b: Body, phaseName: String, options: Map<String, String>) {
        val graph = ExceptionalBlockGraph(b)
        // Soot transforms the bodies of different classes on parallel threads.
        synchronized(result) { result += graph }
    }
}
