/*
 * Orders row maps by ENTRYDATE parsed as Long, ascending.
 */
package app.task.adapter

internal val EntryDateComparator: (HashMap<String, String>, HashMap<String, String>) -> Int = { m1, m2 ->
    m1["ENTRYDATE"]!!.toLong().compareTo(m2["ENTRYDATE"]!!.toLong())
}
