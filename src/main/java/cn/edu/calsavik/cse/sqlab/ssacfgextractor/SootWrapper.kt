/*
 * Configures the Soot analysis framework through chained calls and then starts it, for a program
 * that extracts SSA control-flow graphs. All state lives in Soot's process-wide singletons: the
 * constructor resets them and sets up log4j console logging, each setter writes one value into
 * Options.v() and returns the same wrapper, and accept_transform adds a transformer to a pack in
 * PackManager. The required order is to construct the wrapper first, then apply setters and
 * transforms, and call run last. Constructing a wrapper wipes every option and transform set
 * through any earlier wrapper, because the state is global rather than held per instance.
 */
package cn.edu.calsavik.cse.sqlab.ssacfgextractor

import org.apache.log4j.BasicConfigurator
import soot.G
import soot.Main
import soot.PackManager
import soot.Transform
import soot.Transformer
import soot.options.Options
import kotlin.system.exitProcess

/**
 * Fluent wrapper around Soot's `Options`.
 */
@Suppress("FunctionName")
class SootWrapper {
    // Global Soot variable initialization
    init {
        // Discards Soot's global singletons so options, packs and loaded classes from an earlier
        // run start fresh. This must run before any setter, or the reset would erase those
        // settings.
        G.reset()
        // Attaches a console appender to the log4j root logger so Soot's log output is printed.
        BasicConfigurator.configure()
    }

    /**
     * Forces verbose mode just before launching, so an earlier set_verbose(false) has no effect
     * here. The args array is passed unchanged to Soot's Main, which runs any transforms
     * registered through accept_transform.
     */
    fun run(args: Array<String> = arrayOf()) {
        this.set_verbose(true)
        Main.main(args)
    }

    /**
     * Performs the same steps as run: it turns on verbose output, then passes args to Soot's Main,
     * and it returns nothing.
     */
    fun runWithResult(args: Array<String> = arrayOf()) {
        this.set_verbose(true)
        Main.main(args)
    }

    /**
     * The pack is named by the text before the first dot, so "jtp.extractor" adds the transformer
     * to the "jtp" pack. A name with no dot uses the whole string as the pack name. Call this
     * before run so the pack includes the transform when Soot executes.
     */
    fun accept_transform(phaseName: String, t: Transformer): SootWrapper {
        val packName = phaseName.split(".")[0]
        val p = PackManager.v().getPack(packName)
        p.add(Transform(phaseName, t))
        return this
    }

    /**
     * Options.setPhaseOption reports a rejected phase or option by returning false. This wrapper
     * then ends the whole JVM with status -1 instead of returning, so a bad call such as an
     * unknown phase name never reaches run.
     */
    fun set_phase_option(phase: String, option: String): SootWrapper {
        val success = Options.v().setPhaseOption(phase, option)
        if (!success) {
            exitProcess(-1)
        }
        return this
    }

    fun set_allow_phantom_elms(setting: Boolean): SootWrapper {
        Options.v().set_allow_phantom_elms(setting)
        return this
    }

    fun set_allow_phantom_refs(setting: Boolean): SootWrapper {
        Options.v().set_allow_phantom_refs(setting)
        return this
    }

    /**
     * The number is the Android API level Soot uses when it picks a platform jar.
     */
    fun set_android_api_version(setting: Int): SootWrapper {
        Options.v().set_android_api_version(setting)
        return this
    }

    fun set_android_jars(setting: String): SootWrapper {
        Options.v().set_android_jars(setting)
        return this
    }

    fun set_app(setting: Boolean): SootWrapper {
        Options.v().set_app(setting)
        return this
    }

    fun set_ast_metrics(setting: Boolean): SootWrapper {
        Options.v().set_ast_metrics(setting)
        return this
    }

    fun set_check_init_throw_analysis(setting: Int): SootWrapper {
        Options.v().set_check_init_throw_analysis(setting)
        return this
    }

    fun set_coffi(setting: Boolean): SootWrapper {
        Options.v().set_coffi(setting)
        return this
    }

    fun set_debug_resolver(setting: Boolean): SootWrapper {
        Options.v().set_debug_resolver(setting)
        return this
    }

    fun set_debug(setting: Boolean): SootWrapper {
        Options.v().set_debug(setting)
        return this
    }

    fun set_drop_bodies_after_load(setting: Boolean): SootWrapper {
        Options.v().set_drop_bodies_after_load(setting)
        return this
    }

    /**
     * The vararg values are wrapped as a list and replace the current setting. A call with no
     * arguments therefore stores an empty list, and the other list setters below behave the same
     * way.
     */
    fun set_dump_body(vararg setting: String): SootWrapper {
        Options.v().set_dump_body(setting.asList())
        return this
    }

    fun set_dump_cfg(vararg setting: String): SootWrapper {
        Options.v().set_dump_cfg(setting.asList())
        return this
    }

    fun set_dynamic_class(vararg setting: String): SootWrapper {
        Options.v().set_dynamic_class(setting.asList())
        return this
    }

    fun set_dynamic_dir(vararg setting: String): SootWrapper {
        Options.v().set_dynamic_dir(setting.asList())
        return this
    }

    fun set_dynamic_package(vararg setting: String): SootWrapper {
        Options.v().set_dynamic_package(setting.asList())
        return this
    }

    /**
     * Takes package or class name prefixes that Soot leaves out of application classes, replacing
     * any earlier exclude list.
     */
    fun set_exclude(vararg setting: String): SootWrapper {
        Options.v().set_exclude(setting.asList())
        return this
    }

    fun set_field_type_mismatches(setting: Int): SootWrapper {
        Options.v().set_field_type_mismatches(setting)
        return this
    }

    fun set_force_android_jar(setting: String): SootWrapper {
        Options.v().set_force_android_jar(setting)
        return this
    }

    fun set_force_overwrite(setting: Boolean): SootWrapper {
        Options.v().set_force_overwrite(setting)
        return this
    }

    fun set_full_resolver(setting: Boolean): SootWrapper {
        Options.v().set_full_resolver(setting)
        return this
    }

    fun set_gzip(setting: Boolean): SootWrapper {
        Options.v().set_gzip(setting)
        return this
    }

    fun set_help(setting: Boolean): SootWrapper {
        Options.v().set_help(setting)
        return this
    }

    fun set_hierarchy_dirs(setting: Boolean): SootWrapper {
        Options.v().set_hierarchy_dirs(setting)
        return this
    }

    fun set_ignore_classpath_errors(setting: Boolean): SootWrapper {
        Options.v().set_ignore_classpath_errors(setting)
        return this
    }

    fun set_ignore_resolution_errors(setting: Boolean): SootWrapper {
        Options.v().set_ignore_resolution_errors(setting)
        return this
    }

    fun set_ignore_resolving_levels(setting: Boolean): SootWrapper {
        Options.v().set_ignore_resolving_levels(setting)
        return this
    }

    fun set_include_all(setting: Boolean): SootWrapper {
        Options.v().set_include_all(setting)
        return this
    }

    fun set_include(vararg setting: String): SootWrapper {
        Options.v().set_include(setting.asList())
        return this
    }

    fun set_interactive_mode(setting: Boolean): SootWrapper {
        Options.v().set_interactive_mode(setting)
        return this
    }

    fun set_j2me(setting: Boolean): SootWrapper {
        Options.v().set_j2me(setting)
        return this
    }

    fun set_jasmin_backend(setting: Boolean): SootWrapper {
        Options.v().set_jasmin_backend(setting)
        return this
    }

    fun set_java_version(setting: Int): SootWrapper {
        Options.v().set_java_version(setting)
        return this
    }

    fun set_keep_line_number(setting: Boolean): SootWrapper {
        Options.v().set_keep_line_number(setting)
        return this
    }

    fun set_keep_offset(setting: Boolean): SootWrapper {
        Options.v().set_keep_offset(setting)
        return this
    }

    fun set_main_class(setting: String): SootWrapper {
        Options.v().set_main_class(setting)
        return this
    }

    fun set_no_bodies_for_excluded(setting: Boolean): SootWrapper {
        Options.v().set_no_bodies_for_excluded(setting)
        return this
    }

    fun set_no_output_inner_classes_attribute(setting: Boolean): SootWrapper {
        Options.v().set_no_output_inner_classes_attribute(setting)
        return this
    }

    fun set_no_output_source_file_attribute(setting: Boolean): SootWrapper {
        Options.v().set_no_output_source_file_attribute(setting)
        return this
    }

    fun set_no_writeout_body_releasing(setting: Boolean): SootWrapper {
        Options.v().set_no_writeout_body_releasing(setting)
        return this
    }

    fun set_oaat(setting: Boolean): SootWrapper {
        Options.v().set_oaat(setting)
        return this
    }

    fun set_omit_excepting_unit_edges(setting: Boolean): SootWrapper {
        Options.v().set_omit_excepting_unit_edges(setting)
        return this
    }

    fun set_on_the_fly(setting: Boolean): SootWrapper {
        Options.v().set_on_the_fly(setting)
        return this
    }

    fun set_output_dir(setting: String): SootWrapper {
        Options.v().set_output_dir(setting)
        return this
    }

    /**
     * Expects one of Soot's Options.output_format_* constants, not a free-form number.
     */
    fun set_output_format(setting: Int): SootWrapper {
        Options.v().set_output_format(setting)
        return this
    }

    fun set_output_jar(setting: Boolean): SootWrapper {
        Options.v().set_output_jar(setting)
        return this
    }

    fun set_permissive_resolving(setting: Boolean): SootWrapper {
        Options.v().set_permissive_resolving(setting)
        return this
    }

    fun set_phase_help(vararg setting: String): SootWrapper {
        Options.v().set_phase_help(setting.asList())
        return this
    }

    fun set_phase_list(setting: Boolean): SootWrapper {
        Options.v().set_phase_list(setting)
        return this
    }

    fun set_plugin(vararg setting: String): SootWrapper {
        Options.v().set_plugin(setting.asList())
        return this
    }

    fun set_polyglot(setting: Boolean): SootWrapper {
        Options.v().set_polyglot(setting)
        return this
    }

    /**
     * When true, Soot adds the default JVM classpath after the value given to set_soot_classpath.
     */
    fun set_prepend_classpath(setting: Boolean): SootWrapper {
        Options.v().set_prepend_classpath(setting)
        return this
    }

    fun set_print_tags_in_output(setting: Boolean): SootWrapper {
        Options.v().set_print_tags_in_output(setting)
        return this
    }

    /**
     * Takes the directories or archives whose classes Soot loads as the application, replacing any
     * earlier list.
     */
    fun set_process_dir(vararg setting: String): SootWrapper {
        Options.v().set_process_dir(setting.asList())
        return this
    }

    fun set_process_multiple_dex(setting: Boolean): SootWrapper {
        Options.v().set_process_multiple_dex(setting)
        return this
    }

    fun set_search_dex_in_archives(setting: Boolean): SootWrapper {
        Options.v().set_search_dex_in_archives(setting)
        return this
    }

    fun set_show_exception_dests(setting: Boolean): SootWrapper {
        Options.v().set_show_exception_dests(setting)
        return this
    }

    /**
     * Takes a single string of entries joined by the platform path separator.
     */
    fun set_soot_classpath(setting: String): SootWrapper {
        Options.v().set_soot_classpath(setting)
        return this
    }

    /**
     * Expects one of Soot's Options.src_prec_* constants, which choose between class files, source
     * and other inputs.
     */
    fun set_src_prec(setting: Int): SootWrapper {
        Options.v().set_src_prec(setting)
        return this
    }

    fun set_subtract_gc(setting: Boolean): SootWrapper {
        Options.v().set_subtract_gc(setting)
        return this
    }

    /**
     * Expects one of Soot's Options.throw_analysis_* constants.
     */
    fun set_throw_analysis(setting: Int): SootWrapper {
        Options.v().set_throw_analysis(setting)
        return this
    }

    fun set_time(setting: Boolean): SootWrapper {
        Options.v().set_time(setting)
        return this
    }

    fun set_unfriendly_mode(setting: Boolean): SootWrapper {
        Options.v().set_unfriendly_mode(setting)
        return this
    }

    fun set_validate(setting: Boolean): SootWrapper {
        Options.v().set_validate(setting)
        return this
    }

    /**
     * Any value set here is overwritten with true by run and runWithResult.
     */
    fun set_verbose(setting: Boolean): SootWrapper {
        Options.v().set_verbose(setting)
        return this
    }

    fun set_version(setting: Boolean): SootWrapper {
        Options.v().set_version(setting)
        return this
    }

    fun set_via_grimp(setting: Boolean): SootWrapper {
        Options.v().set_via_grimp(setting)
        return this
    }

    /**
     * When true, Soot builds the Shimple (SSA) form of each body, the form the extracted
     * control-flow graphs are based on.
     */
    fun set_via_shimple(setting: Boolean): SootWrapper {
        Options.v().set_via_shimple(setting)
        return this
    }

    fun set_whole_program(setting: Boolean): SootWrapper {
        Options.v().set_whole_program(setting)
        return this
    }

    fun set_whole_shimple(setting: Boolean): SootWrapper {
        Options.v().set_whole_shimple(setting)
        return this
    }

    fun set_write_local_annotations(setting: Boolean): SootWrapper {
        Options.v().set_write_local_annotations(setting)
        return this
    }

    /**
     * Expects one of Soot's Options.wrong_staticness_* constants, which set how Soot reacts to a
     * member whose static modifier does not match its use.
     */
    fun set_wrong_staticness(setting: Int): SootWrapper {
        Options.v().set_wrong_staticness(setting)
        return this
    }

    /**
     * Like every setter here, this stores the value in the global Options and returns the same
     * wrapper so calls can be chained.
     */
    fun set_xml_attributes(setting: Boolean): SootWrapper {
        Options.v().set_xml_attributes(setting)
        return this
    }
}
