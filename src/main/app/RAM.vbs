' Prints the free and the total physical memory, in kilobytes.
Set objWMIService = GetObject("winmgmts:\\.\root\cimv2")
Set colItems = objWMIService.ExecQuery("Select * from Win32_OperatingSystem")
For Each objItem in colItems
    Wscript.Echo "Free_RAM: " & objItem.FreePhysicalMemory
    Wscript.Echo "Total_RAM: " & objItem.TotalVisibleMemorySize
Next
