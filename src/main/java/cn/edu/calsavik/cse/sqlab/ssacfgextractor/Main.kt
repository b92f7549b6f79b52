/*
 * Entry point: parses the command line with SSAExtractCommand and runs it.
 */
package cn.edu.calsavik.cse.sqlab.ssacfgextractor

fun main(args: Array<String>) = SSAExtractCommand().main(args)
