package com.wellato.library;

import com.solvavo.android.StartupInitializer;

final class InitResultTask implements Runnable {
      private int resultCode;
	  private Throwable error;

	  /**
	   * Initialize Result Task
	   * <p>
	   * Method that send results caused by initialization of  Kony library
	   *     <p>
	   * 
	   * @param resultCode
	   * @param e the current error
	   */
	  InitResultTask(int resultCode, Throwable e)
  	  {
	     this.resultCode = resultCode;
	     this.error = e;
  	  }

	  @Override
	  public final void run()
	  {
		  // With no listener registered the status is dropped and initState stays unchanged, so a
		  // still in-progress initState keeps blocking start.
		  if(KonyLibrary.initListener != null)
		  {
			  // Any code other than successCode is recorded as an error, together with its
			  // Throwable.
			  if(resultCode == StartupInitializer.successCode)
			  {
				  KonyLibrary.initState = StartupInitializer.successCode;
				  KonyLibrary.initListener.onLibraryInitSuccess(KonyLibrary.libraryId);
			  }
			  else
			  {
				  KonyLibrary.initState = StartupInitializer.errorCode;
				  KonyLibrary.initError = error;
				  KonyLibrary.initListener.onLibraryInitFailed(KonyLibrary.libraryId,error);
			  }
		  }
	  }
}
