/*
 * Runnable whose run calls openNextScreen on the SplashScreen passed to its constructor.
 */
package in.bribenex.climeit;

class SplashScreenRunnable implements Runnable {

    final SplashScreen screen;

    SplashScreenRunnable(SplashScreen screen){
        this.screen = screen;
    }

    @Override
    public void run() {

        screen.openNextScreen();
    }
}
