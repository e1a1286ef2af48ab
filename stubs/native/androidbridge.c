/* Stand-in for the app's native bridge library androidbridge (the VPN engines' native code runs only on a device):
 * the Java side declares no native methods, so loading it is all the app needs. */
int JNI_OnLoad(void *vm, void *reserved)
{
    (void) vm;
    (void) reserved;
    return 0x00010006; /* JNI_VERSION_1_6 */
}
