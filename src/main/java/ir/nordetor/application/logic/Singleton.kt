/*
 * Lazily builds one instance per Singleton object with double-checked locking; only the first
 * getInstance argument is used, until destroyInstance clears the instance.
 */
package ir.nordetor.application.logic

open class Singleton<out T : Any, in A: Any?>(private val constructor: (A) -> T) {
    @Volatile
    private var instance: T? = null

    fun getInstance(arg: A): T = instance ?: synchronized(this){
            if (instance == null) instance = constructor(arg)
            instance!!
        }
    fun destroyInstance(){
        synchronized(this){
            instance = null
        }
    }
}
