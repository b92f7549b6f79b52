/*
 * Runs Soot over an Android entity in three ways: writing SSA output, writing output with CFG
 * dumps, or collecting block graphs in memory. Each path starts from the configuration built by
 * basicWrapper, which uses the SDK and JDK paths given at construction, excludes platform packages
 * and takes the source precedence from the entity's type. Each public method then adds its own
 * settings before running.
 */
package cn.edu.calsavik.cse.sqlab.ssacfgextractor

import cn.edu.calsavik.cse.sqlab.ssacfgextractor.entity.AndroidEntity

import java.util.LinkedList

import soot.toolkits.graph.BlockGraph

class Extractor(private val sdk_path: String, private val jdk_path: String) {

    private fun basicWrapper(entity: AndroidEntity): SootWrapper {
        return SootWrapper().set_android_jars(this.sdk_path).set_soot_classpath(this.jdk_path).set_allow_phantom_refs(true)
            .set_allow_phantom_elms(true).set_process_multiple_dex(true).set_exclude("android.*", "androidx.*", "java.*", "javax.*")
            .set_no_bodies_for_excluded(true)
            .set_src_prec(entity.type)
    }

    fun toSSA(entity: AndroidEntity, ssa_path: String, flatten: Boolean = false) {
        // Passing flatten as true turns hierarchy dirs off, so output files are not nested in
        // package directories.
        basicWrapper(entity)
            .set_hierarchy_dirs(!flatten)
            .set_output_format(entity.expect)
            .run(arrayOf("-process-dir", entity.path, "-output-dir", ssa_path))
    }

    fun toCFG(entity: AndroidEntity, cfg_path: String, flatten: Boolean = false) {
        basicWrapper(entity)
            .set_hierarchy_dirs(!flatten)
            .set_dump_cfg("output")
            .set_output_format(entity.expect)
            .run(arrayOf("-process-dir", entity.path, "-output-dir", cfg_path))
    }

    fun toCFGlist(entity: AndroidEntity): List<BlockGraph> {
        // The list is created first and handed to the transformer, so it fills during
        // runWithResult and is returned once that call ends.
        return LinkedList<BlockGraph>().also {
            basicWrapper(entity)
                .accept_transform("jtp.cfggrab", CfgGrabTransformer(it))
                .runWithResult(arrayOf("-process-dir", entity.path))
        }
    }
}
