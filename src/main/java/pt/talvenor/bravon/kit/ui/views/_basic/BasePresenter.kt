/*
 * Lifecycle hooks that BaseFragment calls on view creation, resume, pause and connectivity change.
 */
package pt.talvenor.bravon.kit.ui.views._basic

interface BasePresenter {

  fun onViewInit()

  fun subscribe()
  fun unsubscribe()

  fun onConnectivityChange(isOnline: Boolean)


}
