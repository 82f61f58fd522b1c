/*
 * Gson TypeToken that keeps the NetworkDescriptor element type for deserialization.
 */
package pellevan.saykit.core

import com.google.gson.reflect.TypeToken

class ListOfNetworksToken : TypeToken<List<out NetworkDescriptor>>()
