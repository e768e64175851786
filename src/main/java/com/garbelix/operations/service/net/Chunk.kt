package com.garbelix.operations.service.net

/**
 * Holds the state of one data chunk: its index, its url, a message and whether all chunks are done.
 */
class Chunk {
    /**
     * Defaults to 0 until set; a new Chunk carries no data yet.
     */
    var index: Int = 0
    var chunksDone: Boolean = false
    var message: String = ""
    var url: String = ""
}
