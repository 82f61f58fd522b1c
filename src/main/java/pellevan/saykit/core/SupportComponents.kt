package pellevan.saykit.core

/** What opening the support page needs: the container. */
class SupportComponents(val app: AppContext)
