/*
 * Stand-in for the native PesoLib library of the Filizola checkout scale, a device that cannot be
 * had here. It is empty: vendas.Class_Leitura_Balanca_Filizola only needs System.loadLibrary("PesoLib")
 * to find it, and the Java stand-in br.com.mzsw.PesoLib does the work. The build compiles it to
 * target/nativo/libPesoLib.so.
 */
