/*
 * Immutable snapshot of one upload task's ids, progress, completion flag, result and file path.
 */
package com.garbelix.operations.service.upload

data class TaskState(val id:String, val itemId:String, val tid:String, val progress:Float, val isComplete: Boolean, val result: String, val path:String)
